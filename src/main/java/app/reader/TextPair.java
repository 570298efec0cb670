package app.reader;

/**
 * Plain start/end string pair; both fields start as null.
 */
class TextPair {
	public String start,end;
	public TextPair() {	}
}
