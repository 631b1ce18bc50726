package com.pridaria.util;

import java.io.File;

/**
 * IPathResolver is used to convert virtual path to 
 * physical path.
 */
public interface IPathResolver {
	/** Method to convert virtual path to physical path. */

	public String getRealPath(String path);

	/**
	 * A null path falls back to defaultPath; the resolver runs only when that file does not exist.
	 */
	static String resolvePath(String path, String defaultPath, IPathResolver resolver){

		String ret = path;

		if( ret == null )
			ret = defaultPath;

		if( ret != null ){
			File f = new File(ret);
			if( !f.exists() )
				if( resolver != null )
					ret = resolver.getRealPath(ret);
		}

		return ret;
	}
};
