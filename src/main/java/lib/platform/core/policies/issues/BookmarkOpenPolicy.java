package lib.platform.core.policies.issues;

/**
 * What happens to an issue or bookmark the user opens: open it in its reader, download it, or ask
 * for access (paywall). The app's subclass is IssueActionHandler. The issue actions belong to
 * «Kiosk and issue downloads» (and the readers), which add them here with the issue types.
 */
public class BookmarkOpenPolicy {
}
