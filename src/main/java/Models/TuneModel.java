/*
 * A mutable holder with no constructor arguments: name and path stay null until their setters run.
 */
package Models;

/**
 * A saved tune: its file name and absolute path.
 */
public class TuneModel
{
    String name, path;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }
}
