/*
 * Contract UserDao implements for saving a user row and reading one by id.
 */
package com.example.tjgym.db;

import java.util.Map;

public interface UserService {
	void addUser(Object[] params);

	@SuppressWarnings("rawtypes")
	Map viewUser(String[] selectionArgs);
}
