/*
 * Immutable holder for one level's strings: the question, four options, the answer, an info text,
 * a type and a secondary text.
 */
package data;

/**
 * One level of the questions table, in the order QuizRepository.getQuestion passes its columns.
 */
public class LevelRecord {

	private final String mainText;
	private final String option1;
	private final String option2;
	private final String option3;
	private final String option4;
	private final String answer;
	private final String info;
	/**
	 * Kept as a raw string; nothing here checks its value.
	 */
	private final String type;
	private final String secondaryText;

	/**
	 * Parameters follow the column order. id is accepted but not stored, so a record cannot tell
	 * which row it came from.
	 */
	public LevelRecord(String mainText, String id, String option1, String option2, String option3,
			String option4, String answer, String info, String type, String secondaryText) {
		this.mainText = mainText;
		this.option1 = option1;
		this.option2 = option2;
		this.option3 = option3;
		this.option4 = option4;
		this.answer = answer;
		this.info = info;
		this.type = type;
		this.secondaryText = secondaryText;
	}

	public String getMainText() {
		return mainText;
	}

	public String getOption1() {
		return option1;
	}

	public String getOption2() {
		return option2;
	}

	public String getOption3() {
		return option3;
	}

	public String getOption4() {
		return option4;
	}

	public String getAnswer() {
		return answer;
	}

	public String getInfo() {
		return info;
	}

	public String getType() {
		return type;
	}

	public String getSecondaryText() {
		return secondaryText;
	}
}
