package utils;

import java.io.File;
import java.io.IOException;

/** Class to represent a temporary directory. */

public class TempDir {

    private File dirFile;

    /** Create a temporary directory. 
      * Any objects within this directory are deleted by finalize().
      * Note that it is still possible to create objects elsewhere, which will not be
      * removed by finalize().
      * Call delete() when you're done with the directory; this removes all objects
      * from the temporary directory. Java does not guarantee that finalize() is invoked. */

    public TempDir(String prefix) throws IOException {
        String path = System.getProperty("java.io.tmpdir", "/tmp");
        // The suffix is in the range 0 to 99999, so names can repeat; mkdir() then fails on an
        // existing directory and the constructor throws rather than reusing it.
        String suffix = Integer.toString((int)(100000*Math.random()));
        dirFile = new File(path, new StringBuffer().append(prefix).append(suffix).toString());
        if ( !dirFile.mkdir()) {
            throw new IOException(new StringBuffer().append("cannot create directory ")
                                                    .append(dirFile.getPath()).toString());
        }
    }

	/** Return handle to a Java File. Use the returned handle to create temporary new objects. */
    public File getFile() {
        return dirFile;
    }
	
	/** Return the path string of the directory, or null once it has been deleted. */
	public String getPath() {
		// After delete() the File handle is null, so getFile() returns null too.
		return dirFile == null ? null : dirFile.getPath();
	}
	
	public String toString() {
		return new StringBuffer().append("TempDir(").append(getPath()).append(")").toString();
	}

    /** Called when the object is recalled by the garbage collector. Ensures that objects put in 
      * this directory are deleted. Note that it is possible to create objects outside the 
	  * temporary directory that will not be deleted. */
    protected void finalize() throws Throwable {
		delete();
		super.finalize();
    }
	
	/** Delete all objects contained in the temporary directory. If you use this class in your
	  * code, you probably want to call this method explicitly, because you can't rely on finalize(). */
	public void delete() throws IOException {
		// The handle is cleared only after every removal succeeds, so a failed delete can be
		// retried, and finalize() tries again.
		if (dirFile != null) {
			deleteRecursively(dirFile);
			dirFile = null;
		}
	}

    /** Recursively removes a file or directory from the file system. */
    private static void deleteRecursively(File f) throws IOException {

        if (f.isDirectory()) {
            // listFiles() returns null if the directory cannot be read, which makes the loop throw
            // NullPointerException.
            File[] flist = f.listFiles();
            for (int i = 0; i < flist.length; i++) { // recursively...
                deleteRecursively( flist[i]); 
            }
        }

        // Runs after the children are removed, because a directory must be empty before it can be
        // deleted.
        if ( !f.delete()) {
            throw new IOException(new StringBuffer().append("cannot delete ")
                                                    .append(f.getPath()).toString());
        }
    }
}
