/*
 * Deletes a file or a directory tree depth-first, removing the children before the directory
 * itself.
 */
package com.pb.camera.utils;

import java.io.File;

public class FileUtils {
	public static boolean deleteDic(File dics) {
		boolean result = true ;
		Assert.notNull(dics);
		if (dics.exists()) {
			if (!dics.isDirectory()) {
				dics.delete();
			} else {
				File[] files = dics.listFiles();
				for (File file : files) {
					if (file.isDirectory()) {
						deleteDic(file);
					}else {
						file.delete();
					}
				}
				// Only this final delete sets the result; the child deletions are not checked.
				result = dics.delete();
			}
		}
		return result;
	}
}
