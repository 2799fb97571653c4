package app.quiz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import y1.LevelQuestion;
import y1.LevelRecord;

public class QuizRepository {
    public class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            // Raising this version number makes SQLiteOpenHelper run its upgrade path on devices
            // that already have QData.db, so change it whenever the stored content changes.
            super(context, "QData.db", null, 134);
        }

        /**
         * The level is stored as _id, and getQuestion looks rows up by that _id. insertOrThrow
         * throws SQLException instead of returning -1, so a failed insert aborts the caller. The
         * hint comes fourth in the parameter list but is stored in answer_hint.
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

    private final DbHelper helper;

    public QuizRepository(Context context) {
        helper = new DbHelper(context);
    }

    /**
     * The level is stored as _id, which getQuote and getMaxQuoteLevel read back.
     */
    private void insertQuote(SQLiteDatabase db, int level, String quote) {
        ContentValues values = new ContentValues();
        values.put("_id", level);
        values.put("quotetext", quote);
        db.insertOrThrow("quotes", null, values);
    }

    /**
     * Returns -1 only when opening or querying throws, because the exception is swallowed. The
     * aggregate always yields one row, and on an empty table its value is NULL.
     */
    public int getMaxQuestionLevel() {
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
            // Each call opens and closes the database. Closing makes the helper reopen it on the
            // next getReadableDatabase, so no connection is held between calls.
            try {
                cursor.close();
            } catch (Exception unused) {
            }
            try {
                readableDatabase.close();
            } catch (Exception unused2) {
            }
        } catch (Exception unused3) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused4) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception unused5) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused4) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception unused5) {
                }
            }
            throw th;
        }
        return maxLevel;
    }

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
            } catch (Exception unused) {
            }
            try {
                readableDatabase.close();
            } catch (Exception unused2) {
            }
        } catch (Exception unused3) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused4) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception unused5) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused4) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception unused5) {
                }
            }
            throw th;
        }
        return maxLevel;
    }

    /**
     * Returns null when no quote has this _id or when the lookup fails. The level is bound as a
     * selection argument rather than spliced into the SQL.
     */
    public LevelQuestion getQuote(String level) {
        String[] columns = new String[] { "quotetext", "_id" };
        String[] selectionArgs = new String[] { level };
        SQLiteDatabase readableDatabase = null;
        Cursor cursor = null;
        LevelQuestion question = null;
        try {
            readableDatabase = helper.getReadableDatabase();
            cursor = readableDatabase.query(false, "quotes", columns, "_id = ?", selectionArgs, null, null, null, null);
            if (cursor.moveToNext()) {
                question = new LevelQuestion(cursor.getString(cursor.getColumnIndex("quotetext")), cursor.getString(cursor.getColumnIndex("_id")));
            }
            try {
                cursor.close();
            } catch (Exception unused) {
            }
            try {
                readableDatabase.close();
            } catch (Exception unused2) {
            }
        } catch (Exception unused3) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused4) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception unused5) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused4) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception unused5) {
                }
            }
            throw th;
        }
        return question;
    }

    /**
     * Returns null when no question has this _id or when the lookup fails.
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
                // LevelRecord takes quest, _id, button1-4, answer, answer_hint, case_id, title in
                // that order. This differs from the projection order, so each value is fetched by
                // column name. Keep the two in step when adding a column.
                record = new LevelRecord(cursor.getString(cursor.getColumnIndex("quest")), cursor.getString(cursor.getColumnIndex("_id")),  cursor.getString(cursor.getColumnIndex("button1")), cursor.getString(cursor.getColumnIndex("button2")), cursor.getString(cursor.getColumnIndex("button3")), cursor.getString(cursor.getColumnIndex("button4")), cursor.getString(cursor.getColumnIndex("answer")), cursor.getString(cursor.getColumnIndex("answer_hint")), cursor.getString( cursor.getColumnIndex("case_id")), cursor.getString(cursor.getColumnIndex("title")));
            }
            try {
                cursor.close();
            } catch (Exception unused) {
            }
            try {
                readableDatabase.close();
            } catch (Exception unused2) {
            }
        } catch (Exception unused3) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused4) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception unused5) {
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception unused4) {
                }
            }
            if (readableDatabase != null) {
                try {
                    readableDatabase.close();
                } catch (Exception unused5) {
                }
            }
            throw th;
        }
        return record;
    }

}
