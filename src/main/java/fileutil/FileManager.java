/*
 * Creates a FileUtils holder on construction and registers the new instance with ActivityRegistry.
 */
package fileutil;

import app.base.ActivityCallbacks;
import registry.ActivityRegistry;

public class FileManager extends ActivityCallbacks {
    public FileUtils fileUtils;

    public FileManager() {
        this.fileUtils = new FileUtils();
        ActivityRegistry.register(this);
    }
}
