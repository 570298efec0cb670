package app.reader;

/**
 * The reader as the speech player sees it (SpeechPlayer.pageSource); EpubPageView implements it.
 */
interface PageSource extends Paginator {
}
