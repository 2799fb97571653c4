/*
 * Holds the text of one tip. The id passed to the constructor is not kept.
 */
package data;

/**
 * A tip of the tips overlay, read from the quotes table.
 */
public class LevelQuestion {

	private final String text;

	public LevelQuestion(String text, String id) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
