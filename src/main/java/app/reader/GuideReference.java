package app.reader;

/**
 * One reference of the OPF guide. The parser only counts them (EpubParser.guide).
 */
public class GuideReference {
}
