package com.melverix.wifimousefree.material;

/**
 * One entry of a folder listing on the computer.
 */
public class filenode {
    private String name;
    private boolean directory;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isDirectory() { return directory; }

    public void setDirectory(boolean directory) { this.directory = directory; }
}
