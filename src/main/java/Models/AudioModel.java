/*
 * Holds one song row that MainActivity reads from MediaStore and hands to My_Music_Adapter. The
 * constructor sets every field, and there are no setters, so the getters return those same values.
 */
package Models;

/**
 * A song on the device: title, length as shown ("MM:SS"), file path and artist.
 */
public class AudioModel
{
    String name, duration, path, artist;

    public AudioModel(String name, String duration, String path, String artist)
    {
        this.name = name;
        this.duration = duration;
        this.path = path;
        this.artist = artist;
    }

    public String getName()
    {
        return name;
    }

    public String getDuration()
    {
        return duration;
    }

    public String getPath()
    {
        return path;
    }

    public String getArtist()
    {
        return artist;
    }
}
