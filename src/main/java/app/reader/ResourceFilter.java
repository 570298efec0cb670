/*
 * Decides whether a resource requested by the book is ignored, based on its file name and the
 * reader state.
 */
package app.reader;

class ResourceFilter implements ResourceListener {
  final EpubPageView reader;

  ResourceFilter(EpubPageView reader) {
    this.reader = reader;
  }

  public boolean isIgnoredResource(String fileName) {
    // With no settings, nothing is ignored.
    if (reader.settings == null)
      return false;

    // Checked first and not logged: stylesheets are dropped when stripping is on, except on the
    // first load.
    if (fileName.contains(".css")  && reader.settings.stripStylesheets && !reader.isFirstLoad)
      return true;

    // The tests use substring matching, so any name containing ".css" matches, not only names that
    // end with it.
    if (fileName.contains(".css") && !reader.hasPendingMove ) {
      reader.logDebug("Book Stylesheet found and ignored.");
      return true;
    }

    // Only while a page is loading. A font is let through when fontName contains its file name, so
    // with fontName "serif.ttf", the file "serif.ttf" is kept.
    if (fileName.contains(".ttf") && reader.isLoadingPage() && !reader.fontName.contains(fileName)) {
      reader.logDebug("Book Font found and ignored.");
      return true;
    }

    if (fileName.contains(".otf") && reader.isLoadingPage() && !reader.fontName.contains(fileName)) {
      reader.logDebug("Book Font found and ignored.");
      return true;
    }

    // A ".woff2" name also matches here, because it contains ".woff".
    if (fileName.contains(".woff")  && reader.isLoadingPage() && !reader.fontName.contains(fileName)) {
      reader.logDebug("Book Font found and ignored.");
      return true;
    }

    if (fileName.contains(".woff2")  && reader.isLoadingPage() && !reader.fontName.contains(fileName)) {
      reader.logDebug("Book Font found and ignored.");
      return true;
    }

    return false;
  }

}
