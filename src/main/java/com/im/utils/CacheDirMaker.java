/*
 * Maps a TypeCache to a one-letter folder name and returns StorageUtils' own cache directory under
 * that name.
 */
package com.im.utils;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class CacheDirMaker {
	public static enum TypeCache{
		Cache_Avatar, Cache_Drama, Cache_Chat, 
		Cache_Group, Cache_Family, Cache_Topic;
	}
	
	public static File getDir(final Context context, final TypeCache type){
		// A null type skips the switch and keeps "p".
		String str = "p";
		if(type != null){
			switch (type) {
			case Cache_Avatar:
				str = "a";//a=avatar
				break;
			case Cache_Drama:
				str = "d";//d=drama
				break;
			case Cache_Chat:
				str = "c";//c=chat
				break;
			case Cache_Group:
				str = "g";//g=group
				break;
			case Cache_Family:
				str = "f";//f=family
				break;

			// Cache_Topic has no case of its own and lands here, sharing "p" with a null type.
			default:
				str = "p";
				break;
			}
		}
		return StorageUtils.getOwnCacheDirectory(context, str);
	}
}
