/*
 * Wraps another Cursor and forwards every Cursor call to it, but turns a set of calls on an
 * already closed cursor into harmless results instead of errors. close, deactivate, the count and
 * column-list getters, every move method and requery check isClosed first. When the cursor is
 * closed they return 0, an empty array or false, and close and requery also swallow exceptions.
 * The other getters and observer methods pass straight through, so they behave exactly like the
 * wrapped cursor. getType reaches the wrapped cursor by reflection and keeps the looked-up method
 * in static fields.
 */
package com.obmetra.androidutils;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import java.lang.reflect.Method;

public class CursorNoErrorOnClosed implements Cursor {

	/**
	 * The wrapped cursor; every method reads it and none replaces it, so all calls act on the
	 * cursor given to the constructor.
	 */
	Cursor _realCursor;

	public CursorNoErrorOnClosed(Cursor c) {
		_realCursor = c;
	}

	/**
	 * Closing twice is a no-op: a closed cursor is skipped, and any exception from the check or
	 * the close is dropped, so callers never see a failure here.
	 */
	public void close() {
		try {
			if (!_realCursor.isClosed()) {
				_realCursor.close();
			}
		} catch (Exception e) {
		}
	}

	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		_realCursor.copyStringToBuffer(columnIndex, buffer);
	}

	public void deactivate() {
		if (!_realCursor.isClosed()) {
			_realCursor.deactivate();
		}
	}

	public byte[] getBlob(int columnIndex) {
		return _realCursor.getBlob(columnIndex);
	}

	public int getColumnCount() {
		// A closed cursor reports zero columns, so loops bounded by this count run zero times.
		return (!_realCursor.isClosed() ? _realCursor.getColumnCount() : 0);
	}

	public int getColumnIndex(String columnName) {
		return _realCursor.getColumnIndex(columnName);
	}

	public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
		return _realCursor.getColumnIndexOrThrow(columnName);
	}

	public String getColumnName(int columnIndex) {
		return _realCursor.getColumnName(columnIndex);
	}

	public String[] getColumnNames() {
		return (!_realCursor.isClosed() ? _realCursor.getColumnNames() : new String[0]);
	}

	public int getCount() {
		// Zero rows when closed; together with the false results of the move methods, a usual
		// moveToNext loop simply ends.
		return (!_realCursor.isClosed() ? _realCursor.getCount() : 0);
	}

	public double getDouble(int columnIndex) {
		return _realCursor.getDouble(columnIndex);
	}

	public Bundle getExtras() {
		return _realCursor.getExtras();
	}

	public void setExtras(Bundle extras) {
		_realCursor.setExtras(extras);
	}

	public float getFloat(int columnIndex) {
		return _realCursor.getFloat(columnIndex);
	}

	public int getInt(int columnIndex) {
		return _realCursor.getInt(columnIndex);
	}

	public long getLong(int columnIndex) {
		return _realCursor.getLong(columnIndex);
	}

	public int getPosition() {
		return _realCursor.getPosition();
	}

	public short getShort(int columnIndex) {
		return _realCursor.getShort(columnIndex);
	}

	public String getString(int columnIndex) {
		return _realCursor.getString(columnIndex);
	}

	/**
	 * Static, so the lookup is shared by all wrappers; the flag is set before getMethod runs, so a
	 * failed lookup is not retried and leaves the method null.
	 */
	static boolean g_bGetType = false;
	static Method g_methodGetType = null;

	/**
	 * Cursor.getType is looked up once (API 11 and up); returns 0 where it is missing, and any
	 * exception from the reflective call also leaves 0.
	 */
	public int getType(int columnIndex) {
		int output = 0;
		try {
			if (!g_bGetType) {
				g_bGetType = true;
				g_methodGetType = Cursor.class.getMethod("getType", int.class);
			}
			if (g_methodGetType != null) {
				// The reflective call returns a boxed Integer that is unboxed here; while the
				// method is null, 0 stays the result.
				output = (Integer) g_methodGetType.invoke(_realCursor,columnIndex);
			}
		}
		catch (Exception e) { }
		return output;
	}

	public boolean getWantsAllOnMoveCalls() {
		return _realCursor.getWantsAllOnMoveCalls();
	}

	public boolean isAfterLast() {
		return _realCursor.isAfterLast();
	}

	public boolean isBeforeFirst() {
		return _realCursor.isBeforeFirst();
	}

	public boolean isClosed() {
		return _realCursor.isClosed();
	}

	public boolean isFirst() {
		return _realCursor.isFirst();
	}

	public boolean isLast() {
		return _realCursor.isLast();
	}

	public boolean isNull(int columnIndex) {
		return _realCursor.isNull(columnIndex);
	}

	public boolean move(int offset) {
		// Moves report false on a closed cursor, the same answer as for a target row out of range.
		return (!_realCursor.isClosed() ? _realCursor.move(offset) : false);
	}

	public boolean moveToFirst() {
		return (!_realCursor.isClosed() ? _realCursor.moveToFirst() : false);
	}

	public boolean moveToLast() {
		return (!_realCursor.isClosed() ? _realCursor.moveToLast() : false);
	}

	public boolean moveToNext() {
		return (!_realCursor.isClosed() ? _realCursor.moveToNext() : false);
	}

	public boolean moveToPosition(int position) {
		return (!_realCursor.isClosed() ? _realCursor.moveToPosition(position) : false);
	}

	public boolean moveToPrevious() {
		return (!_realCursor.isClosed() ? _realCursor.moveToPrevious() : false);
	}

	public void registerContentObserver(ContentObserver observer) {
		_realCursor.registerContentObserver(observer);
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		_realCursor.registerDataSetObserver(observer);
	}

	/**
	 * The wrapped result is returned only when the cursor is open and requery throws nothing; a
	 * closed cursor or an exception gives false.
	 */
	public boolean requery() {
		boolean output = false;
		try {
			if (!_realCursor.isClosed()) {
				return _realCursor.requery();
			}
		} catch (Exception e) { }
		return output;
	}

	public Bundle respond(Bundle extras) {
		return _realCursor.respond(extras);
	}

	public void setNotificationUri(ContentResolver cr, Uri uri) {
		_realCursor.setNotificationUri(cr, uri);
	}

	public void unregisterContentObserver(ContentObserver observer) {
		_realCursor.unregisterContentObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		_realCursor.unregisterDataSetObserver(observer);
	}

	public Uri getNotificationUri() {
		return _realCursor.getNotificationUri();
	}
}
