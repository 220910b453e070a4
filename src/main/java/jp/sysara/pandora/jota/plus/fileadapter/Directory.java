package jp.sysara.pandora.jota.plus.fileadapter;

public class Directory {

	public static final String ACTION_LOGIN = "jp.sysara.pandora.jota.plus.file.LOGIN";

	private static JotaDirectory sInstance = null;

	/**
     * The system-dependent default name-separator character. This field is
     * initialized from the first character of the
     * <code>&quot;file.separator&quot;</code> property, or '/' if it is not defined.
     */
    public static final char separatorChar;

	/**
     * The system-dependent path-separator character. This field is initialized
     * from the first character of the <code>&quot;path.separator&quot;</code>
     * property, or ':' if it is not defined.
     */
    public static final char pathSeparatorChar;

	/**
     * The system-dependent default name-separator character, represented as a
     * string for convenience's sake. This string contains a single character, namely
     * {@link #separatorChar}.
     */
    public static final String separator;

    /**
     * The system-dependent path-separator character, represented as a string
     * for convenience's sake. This string contains a single character, namely
     * {@link #pathSeparatorChar}.
     */
    public static final String pathSeparator;

    static {
		// A missing property falls back to "/" and ":".
		separatorChar = System.getProperty("file.separator", "/").charAt(0);
		pathSeparatorChar = System.getProperty("path.separator", ":").charAt(0);
		separator = String.valueOf(separatorChar);
		pathSeparator = String.valueOf(pathSeparatorChar);
	}

	/**
	 * Binds again when there is no instance yet or its adapter is gone, as after a disconnect or a
	 * 60 s bind timeout, and unbinds the instance that it replaces. If binding fails, the old value
	 * is returned unchanged, which is null on first use.
	 */
	static synchronized public JotaDirectory getInstance(){
		if ( sInstance==null || !sInstance.isBound()) {
			try {
				JotaDirectory old = sInstance;
				sInstance = new JotaDirectory();
				if ( old!=null ) {
					old.unbind();
				}
			} catch (JotaDirectory.CantBindException e) {
				e.printStackTrace();
			}
		}

		return sInstance;
	}

	/**
	 * Expects an instance from getInstance. Unbinds it and clears the field so the next
	 * getInstance binds again.
	 */
	static synchronized public void destroy(){
		sInstance.unbind();
		sInstance = null;
	}

	/**
	 * "/a/b.txt" gives "b.txt", "abc" gives "abc" and "/a/" gives "".
	 */
	public static String getName(String path) {
        int separatorIndex = path.lastIndexOf(separator);
        return (separatorIndex < 0) ? path : path.substring(separatorIndex + 1, path.length());
    }

	/**
	 * With '/': "/a/b" gives "/a", "/a" gives "/", and "a/" or "abc" give null. With '\\': "C:\\x"
	 * gives "C:\\" and "C:x" gives "C:".
	 */
	public static String getParent(String path) {

    	int length = path.length();
    	int firstInPath = 0;
    	if (separatorChar == '\\' && length > 2 && path.charAt(1) == ':') {
    		firstInPath = 2;
    	}
    	int index = path.lastIndexOf(separatorChar);
    	if (index == -1 && firstInPath > 0) {
    		index = 2;
    	}
    	if (index == -1 || path.charAt(length - 1) == separatorChar) {
    		return null;
    	}
    	if (path.indexOf(separatorChar) == index
    			&& path.charAt(firstInPath) == separatorChar) {
    		return path.substring(0, index + 1);
    	}
    	return path.substring(0, index);
    }

}
