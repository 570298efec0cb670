package app.reader;

/**
 * One option of the iBooks display options: name and value; both start as null.
 */
class TextPair {
	public String name,value;
	public TextPair() {	}
}
