/*
 * Persists the engine's objects in SQLite, each stored whole as Gson JSON and read back as
 * BResult, QuestioningState or BTask. A result gets its persist id from the row id on its first
 * store; states and tasks are replaced by id. The transaction methods pass straight to
 * SQLiteDatabase, so a caller pairs startTansaction with endTransaction and calls
 * setTransactionSuccessful in between to commit. Media files are tracked only as a file-to-task
 * mapping.
 */
package de.dalvorio.mQuestSurvey.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.google.gson.Gson;
import de.dalvorio.core.mese.util.SortedHashtable;
import de.dalvorio.mQuest.base.businesslogic.model.IBResponse;
import de.dalvorio.mQuest.base.businesslogic.model.IBResult;
import de.dalvorio.mQuest.base.businesslogic.model.IBTask;
import de.dalvorio.mQuest.base.businesslogic.model.IQuestioningState;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResponse;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BResult;
import de.dalvorio.mQuest.base.businesslogic.model.impl.BTask;
import de.dalvorio.mQuest.base.businesslogic.model.impl.QuestioningState;
import de.dalvorio.mQuest.base.dao.IMQuestTransactionManager;
import de.dalvorio.mQuest.base.dao.IResultDAO;
import de.dalvorio.mQuest.base.dao.ISurveyStateDAO;
import de.dalvorio.mQuest.base.dao.ITaskDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's SQLite database: results, questioning states and tasks, each as one JSON text,
 * and the media files of tasks. Its transactions nest as SQLiteDatabase's do.
 */
public class EngineDatabase extends SQLiteOpenHelper implements IMQuestTransactionManager, IResultDAO, ISurveyStateDAO,
		ITaskDAO {

	private final Gson gson = new Gson();

	public EngineDatabase(Context context) {
		// Schema version 1: onCreate builds the tables of a new file, and onUpgrade does nothing,
		// so raising the version leaves the tables as they are.
		super(context, "mquest_engine.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps an id from being reused after a delete; questionnaire and task sit
		// beside the JSON so getResults can filter on them.
		db.execSQL("CREATE TABLE results (id INTEGER PRIMARY KEY AUTOINCREMENT, questionnaire TEXT, task TEXT, json TEXT)");
		// states.id is an INTEGER PRIMARY KEY, an alias of the rowid; tasks and media are keyed by
		// text.
		db.execSQL("CREATE TABLE states (id INTEGER PRIMARY KEY, json TEXT)");
		db.execSQL("CREATE TABLE tasks (id TEXT PRIMARY KEY, json TEXT)");
		// A media file maps to at most one task; storing it again replaces the earlier task.
		db.execSQL("CREATE TABLE media (file TEXT PRIMARY KEY, task TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void startTansaction() {
		// Opens the writable database on first use; SQLite transactions nest, and an inner
		// transaction ended without success makes the outer one roll back.
		getWritableDatabase().beginTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		getWritableDatabase().setTransactionSuccessful();
	}

	@Override
	public void endTransaction() {
		getWritableDatabase().endTransaction();
	}

	@Override
	public void storeResult(IBResult result, String questionnaireId) {
		ContentValues values = new ContentValues();
		values.put("questionnaire", questionnaireId);
		values.put("task", result.getCorrespondingTaskId());
		values.put("json", gson.toJson(result));
		// Persist id 0 means not yet stored: the row is inserted and its new row id written into
		// the result, while a failed insert returns -1, which becomes the persist id. Otherwise
		// the row with that id is overwritten; if there is none, update changes nothing.
		if (result.getPersistId() == 0) {
			result.setPersistId((int) getWritableDatabase().insert("results", null, values));
		} else {
			getWritableDatabase().update("results", values, "id = ?", new String[] { String.valueOf(result.getPersistId()) });
		}
	}

	@Override
	public void storeResponse(IBResult result, IBResponse response, String questionnaireId) {
		// The response is put into the result's response map under responseKey of its survey
		// element, then the whole result is stored again; the cast needs a BResponse.
		result.getResponses().put(result.responseKey(response.getSurveyElementId()), (BResponse) response);
		storeResult(result, questionnaireId);
	}

	@Override
	public void updateQuestioningTree(int resultPersistId, SortedHashtable tree) {
		// getResult gives null for an unknown persist id, and the next line then throws
		// NullPointerException.
		IBResult result = getResult(resultPersistId);
		result.setQuestioningTree(tree);
		storeResult(result, result.getQuestionnaireId());
	}

	/**
	 * Returns matching results in ascending id order; a null where clause returns every row.
	 */
	private List<IBResult> results(String where, String... args) {
		List<IBResult> results = new ArrayList<>();
		try (Cursor cursor = getReadableDatabase().query("results", new String[] { "id", "json" }, where, args, null, null, "id")) {
			while (cursor.moveToNext()) {
				BResult result = gson.fromJson(cursor.getString(1), BResult.class);
				// The JSON of a newly inserted result was built while its persist id was still 0,
				// so the real id is taken from the id column here.
				result.setPersistId(cursor.getInt(0));
				results.add(result);
			}
		}
		return results;
	}

	@Override
	public IBResult getResult(int persistId) {
		List<IBResult> results = results("id = ?", String.valueOf(persistId));
		return results.isEmpty() ? null : results.get(0);
	}

	@Override
	public List<IBResult> getResults(String taskId, String questionnaireId) {
		// A null questionnaireId returns all results whatever taskId is; otherwise a null taskId
		// filters by questionnaire only, and both given filter by both.
		return questionnaireId == null ? results(null) : taskId == null ? results("questionnaire = ?", questionnaireId)
				: results("questionnaire = ? AND task = ?", questionnaireId, taskId);
	}

	@Override
	public void deleteResult(int persistId) {
		getWritableDatabase().delete("results", "id = ?", new String[] { String.valueOf(persistId) });
	}

	private String json(String table, String id) {
		try (Cursor cursor = getReadableDatabase().query(table, new String[] { "json" }, "id = ?", new String[] { id },
				null, null, null)) {
			// Only the first matching row is read; no row gives null, and Gson turns a null text
			// into a null object, so an unknown state or task id yields null.
			return cursor.moveToNext() ? cursor.getString(0) : null;
		}
	}

	private void storeJson(String table, Object id, Object object) {
		ContentValues values = new ContentValues();
		values.put("id", String.valueOf(id));
		values.put("json", gson.toJson(object));
		// CONFLICT_REPLACE removes any row with the same id before inserting, so storing an
		// existing state or task overwrites it. In states the text id, e.g. "42", is stored as
		// integer 42 by the column's integer affinity, and lookups by String.valueOf(id) still
		// match.
		getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public void storeQningState(IQuestioningState state) {
		storeJson("states", state.getId(), state);
	}

	@Override
	public QuestioningState getQningState(long id) {
		return gson.fromJson(json("states", String.valueOf(id)), QuestioningState.class);
	}

	@Override
	public void deleteQningState(long id) {
		getWritableDatabase().delete("states", "id = ?", new String[] { String.valueOf(id) });
	}

	@Override
	public IBTask getTask(String taskId) {
		// A null task id gives null without querying.
		return taskId == null ? null : gson.fromJson(json("tasks", taskId), BTask.class);
	}

	@Override
	public void storeTask(IBTask task) {
		storeJson("tasks", task.getId(), task);
	}

	@Override
	public List<IBTask> getTasks() {
		List<IBTask> tasks = new ArrayList<>();
		// Sorted by task id as text, so e.g. "10" comes before "9".
		try (Cursor cursor = getReadableDatabase().query("tasks", new String[] { "json" }, null, null, null, null, "id")) {
			while (cursor.moveToNext()) {
				tasks.add(gson.fromJson(cursor.getString(0), BTask.class));
			}
		}
		return tasks;
	}

	@Override
	public void deleteTask(String taskId) {
		getWritableDatabase().delete("tasks", "id = ?", new String[] { taskId });
	}

	@Override
	public void storeMediaTaskMapping(String mediaFile, String taskId) {
		ContentValues values = new ContentValues();
		values.put("file", mediaFile);
		values.put("task", taskId);
		getWritableDatabase().insertWithOnConflict("media", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public void deleteMappingForMediaFile(String mediaFile) {
		getWritableDatabase().delete("media", "file = ?", new String[] { mediaFile });
	}

	@Override
	public void deleteMappingsForMediaFilePrefix(String prefix) {
		// Matches every file whose first prefix-length characters equal the prefix; substr counts
		// from 1, so prefix "img_" of length 4 matches "img_1.jpg" but not "im.jpg".
		getWritableDatabase().delete("media", "substr(file, 1, ?) = ?", new String[] { String.valueOf(prefix.length()), prefix });
	}

	@Override
	public List<String> getMediaFiles(String taskId) {
		List<String> files = new ArrayList<>();
		// Gives the task's files sorted by name; an unknown task gives an empty list.
		try (Cursor cursor = getReadableDatabase().query("media", new String[] { "file" }, "task = ?", new String[] { taskId },
				null, null, "file")) {
			while (cursor.moveToNext()) {
				files.add(cursor.getString(0));
			}
		}
		return files;
	}
}
