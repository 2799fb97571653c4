/*
 * Stores quiz levels and hint quotes in a local SQLite database and reads them back one row at a
 * time. The inner DbHelper creates two tables, questions and quotes, and fills them with fixed
 * rows when the database is first created or the schema version rises. All stored data therefore
 * comes from onCreate. Each public read method opens a readable database through the one shared
 * helper, runs a single query, and closes both the cursor and the database before returning. Any
 * Exception becomes a default result, -1 or null. Rows are keyed by level number in _id, which
 * callers pass in as a string.
 */
package app.quiz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import data.LevelQuestion;
import data.LevelRecord;

public class QuizRepository {
    /**
     * Owns the database file and its schema. The SQLiteOpenHelper base class runs onCreate and
     * onUpgrade when the database is opened, so the seeding below happens on the first
     * getReadableDatabase call, not when the repository is constructed.
     */
    public class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            // When the version stored in the file is lower than 134, the base class calls
            // onUpgrade, which wipes and reseeds both tables. Changing any seeded row therefore
            // needs this number raised, or existing installs keep their old rows.
            super(context, "QData.db", null, 134);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Columns button1 to button4 hold the four choice labels. case_id and title are plain
            // text columns that getQuestion returns unchanged.
            db.execSQL("CREATE TABLE questions (_id INTEGER PRIMARY KEY, quest TEXT, answer TEXT, button1 TEXT, button2 TEXT, button3 TEXT, button4 TEXT, answer_hint TEXT, case_id TEXT, title TEXT)");
            db.execSQL("CREATE TABLE quotes (_id INTEGER PRIMARY KEY, quotetext TEXT)");
            // Seven text arguments select the overload that stores case id "0" and an empty title.
            // Here the answer "12" is also the third button label.
            insertQuestion(db, 1, "Πόσοι μήνες έχουν 28 ημέρες;", "12", "Όλοι οι μήνες έχουν τουλάχιστον 28 ημέρες!", "1", "6", "12", "0");
            // Eight text arguments select the overload that stores the last one, "1", as case_id
            // with an empty title.
            insertQuestion(db, 2, "Όλα τα κουμπιά είναι λάθος. Βρες το |σωστό| κουμπί!", "-", "Το σωστό κουμπί ήταν μια λέξη της ερώτησης!", "Α", "Β", "Γ", "Δ", "1");
            insertQuestion(db, 3, "Πόσο κάνει;", "-", "Η απάντηση ήταν ο αριθμός του επιπέδου!", "93", "0", "45", "48", "2");
            insertQuestion(db, 4, "Σε ποιο επίπεδο βρίσκεσαι;", "-", "Το επίπεδο έλειπε από την κεφαλίδα.", "-", "-", "-", "-", "3");
            // Nine text arguments fill every column, here case id "4" and title "1". Levels 6 to
            // 10 below use the same form.
            insertQuestion(db, 5, "Ποιο κομμάτι είναι μπλε;", "3", "Το μπλε ήταν το τρίτο κομμάτι.", "1", "2", "3", "4", "4", "1");
            insertQuestion(db, 6, "Ποιο κομμάτι είναι κίτρινο;", "4", "Το κίτρινο ήταν το τέταρτο κομμάτι.", "1", "2", "3", "4", "5", "1");
            insertQuestion(db, 7, "Πόσες μοίρες κάνουν όλες μαζί οι γωνίες του τετραγώνου;", "360", "4 ορθές γωνίες των 90 μοιρών.", "-", "-", "-", "-", "6", "1");
            insertQuestion(db, 8, "Κάτι κρύβεται κάτω από την εικόνα. Σύρε την!", "Βρέθηκε!", "Οι εικόνες μετακινούνται!", "Α", "Β", "Γ", "Δ", "7", "1");
            insertQuestion(db, 9, "Πάτησε τα κομμάτια με τη σειρά: πράσινο, κίτρινο, κόκκινο, μπλε.", "2413", "Η σειρά ήταν 2, 4, 1, 3.", "1", "2", "3", "4", "8", "1");
            insertQuestion(db, 10, "Τι σχήμα έχει η εικόνα;", "Τετράγωνο", "Τέσσερις ίσες πλευρές.", "Κύκλος", "Τετράγωνο", "Τρίγωνο", "Αστέρι", "9", "1");
            // The answer is exactly button3 followed by button1, trailing spaces included, so
            // those spaces must be kept when editing this row.
            insertQuestion(db, 11, "Φτιάξε τη φράση: ΜΑΥΡΗ ΓΑΤΑ", "ΜΑΥΡΗ ΓΑΤΑ ", "Οι δύο λέξεις μετρούν με όποια σειρά.", "ΓΑΤΑ ", "ΑΣΠΡΗ ", "ΜΑΥΡΗ ", "ΣΚΥΛΟΣ ", "10");
            insertQuestion(db, 12, "Ποιο κουμπί τελειώνει το παιχνίδι;", "-", "Ο αριθμός του επιπέδου ήταν το κουμπί!", "Κανένα", "Όλα", "Το πρώτο", "Το τελευταίο", "11");
            // insertQuote is a private method of the outer QuizRepository. It can be called here
            // because DbHelper is a non-static inner class tied to the repository that created it.
            // Quote ids run 1 to 4 while question ids run 1 to 12, so the two max methods return
            // different values.
            insertQuote(db, 1, "Σκέψου έξω από το κουτί!");
            insertQuote(db, 2, "Σύρε αριστερά το εικονίδιο συμβουλών για το επόμενο επίπεδο.");
            insertQuote(db, 3, "Οι διαφημίσεις κλείνουν από τις ρυθμίσεις.");
            insertQuote(db, 4, "Τρία λάθη και το παιχνίδι χάνεται.");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping both tables before calling onCreate discards every stored row, so after an
            // upgrade only the seed rows exist. IF EXISTS stops the statement from failing when a
            // table is already gone.
            db.execSQL("DROP TABLE IF EXISTS questions");
            db.execSQL("DROP TABLE IF EXISTS quotes");
            onCreate(db);
        }

        /**
         * Full form behind both shorter overloads; summary is stored in the title column.
         * insertOrThrow throws on a duplicate _id and the exception propagates out of onCreate, so
         * each level number may appear only once.
         */
        private void insertQuestion(SQLiteDatabase db, int level, String question, String answer, String hint, String b1, String b2, String b3, String b4, String caseId, String summary) {
            ContentValues values = new ContentValues();
            values.put("_id", level);
            values.put("quest", question);
            values.put("answer", answer);
            values.put("button1", b1);
            values.put("button2", b2);
            values.put("button3", b3);
            values.put("button4", b4);
            values.put("answer_hint", hint);
            values.put("case_id", caseId);
            values.put("title", summary);
            db.insertOrThrow("questions", null, values);
        }

        // Question without a case: case id "0" and an empty title.
        private void insertQuestion(SQLiteDatabase db, int level, String question, String answer, String hint, String b1, String b2, String b3, String b4) {
            insertQuestion(db, level, question, answer, hint, b1, b2, b3, b4, "0", "");
        }

        // Question with a case id and an empty title.
        private void insertQuestion(SQLiteDatabase db, int level, String question, String answer, String hint, String b1, String b2, String b3, String b4, String caseId) {
            insertQuestion(db, level, question, answer, hint, b1, b2, b3, b4, caseId, "");
        }
    }

    /**
     * The single helper used by every read method; each call opens and closes the database through
     * it.
     */
    private final DbHelper helper;

    public QuizRepository(Context context) {
        helper = new DbHelper(context);
    }

    /**
     * Stores one quote under the given id. Like insertQuestion, it throws on a duplicate id.
     */
    private void insertQuote(SQLiteDatabase db, int level, String quote) {
        ContentValues values = new ContentValues();
        values.put("_id", level);
        values.put("quotetext", quote);
        db.insertOrThrow("quotes", null, values);
    }

    /**
     * Returns the highest question id. An aggregate query without GROUP BY yields exactly one row
     * when it succeeds, so moveToNext is then true. The value stays -1 only when an Exception is
     * caught before the assignment, for example when opening or querying fails.
     */
    public int getMaxQuestionLevel() {
        // The alias gives the aggregate a fixed column name so getColumnIndex can find it.
        String[] projection = new String[] { "max(_id) as MAX_LEVEL" };
        Cursor cursor = null;
        SQLiteDatabase readableDatabase = null;
        int maxLevel = -1;
        try {
            readableDatabase = helper.getReadableDatabase();
            cursor = readableDatabase.query(false, "questions", projection, null, null, null, null, null, null);
            if (cursor.moveToNext()) {
                maxLevel = cursor.getInt(cursor.getColumnIndex("MAX_LEVEL"));
            }
            // On the normal path the cursor and database are closed here. Each close has its own
            // try, so a failure closing the cursor still lets the database close.
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
            try {
                readableDatabase.close();
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            // Any Exception is swallowed. Whatever was opened before the failure is closed, the
            // null checks skip what was never created, and the method falls through to return -1.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable th) {
            // Errors and other throwables that are not Exceptions get the same cleanup but are
            // rethrown to the caller instead of becoming -1.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
        return maxLevel;
    }

    /**
     * Same flow as getMaxQuestionLevel, run against the quotes table; with the seed rows it
     * returns 4.
     */
    public int getMaxQuoteLevel() {
        String[] projection = new String[] { "max(_id) as MAX_LEVEL" };
        Cursor cursor = null;
        SQLiteDatabase readableDatabase = null;
        int maxLevel = -1;
        try {
            readableDatabase = helper.getReadableDatabase();
            cursor = readableDatabase.query(false, "quotes", projection, null, null, null, null, null, null);
            if (cursor.moveToNext()) {
                maxLevel = cursor.getInt(cursor.getColumnIndex("MAX_LEVEL"));
            }
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
            try {
                readableDatabase.close();
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
        return maxLevel;
    }

    /**
     * Looks up the quote whose id equals level and wraps its text and id, in that order, in a
     * LevelQuestion. Returns null when no row matches or when an Exception is caught.
     */
    public LevelQuestion getQuote(String level) {
        String[] columns = new String[] { "quotetext", "_id" };
        String[] selectionArgs = new String[] { level };
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;
        LevelQuestion quote = null;
        try {
            readableDatabase = helper.getReadableDatabase();
            // The level string is bound as a parameter rather than pasted into the SQL text.
            // SQLite applies the integer key's affinity to it, so "3" matches row 3.
            cursor = readableDatabase.query(false, "quotes", columns, "_id = ?", selectionArgs, null, null, null, null);
            if (cursor.moveToNext()) {
                quote = new LevelQuestion(cursor.getString(cursor.getColumnIndex("quotetext")), cursor.getString(cursor.getColumnIndex("_id")));
            }
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
            try {
                readableDatabase.close();
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
        return quote;
    }

    /**
     * Builds a LevelRecord from the question row with the given level id. Returns null when no row
     * matches or an Exception is caught, with the same cleanup as getQuote.
     */
    public LevelRecord getQuestion(String level) {
        String[] columns = new String[] {
                "quest",
                "answer",
                "button1",
                "button2",
                "button3",
                "button4",
                "_id",
                "answer_hint",
                "case_id",
                "title"
        };
        String[] selectionArgs = new String[] { level };
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;
        LevelRecord record = null;
        try {
            readableDatabase = helper.getReadableDatabase();
            cursor = readableDatabase.query(false, "questions", columns, "_id = ?", selectionArgs, null, null, null, null);
            if (cursor.moveToNext()) {
                // The constructor takes values in a different order from the column list above:
                // question, id, the four buttons, answer, hint, case id, then title. This call
                // must change together with LevelRecord if columns are added.
                record = new LevelRecord(cursor.getString(cursor.getColumnIndex("quest")), cursor.getString(cursor.getColumnIndex("_id")),  cursor.getString(cursor.getColumnIndex("button1")), cursor.getString(cursor.getColumnIndex("button2")), cursor.getString(cursor.getColumnIndex("button3")), cursor.getString(cursor.getColumnIndex("button4")), cursor.getString(cursor.getColumnIndex("answer")), cursor.getString(cursor.getColumnIndex("answer_hint")), cursor.getString( cursor.getColumnIndex("case_id")), cursor.getString(cursor.getColumnIndex("title")));
            }
            try {
                cursor.close();
            } catch (Exception ignored) {
            }
            try {
                readableDatabase.close();
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception ignored) {
                }
            }
            throw th;
        }
        // Null here means either a missing level or a swallowed failure, and callers cannot tell
        // the two apart.
        return record;
    }

}
