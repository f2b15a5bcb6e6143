/*
 * Describes one content item with its data, type, index, caption and credit. It also holds video
 * fields: whether the video is prepared and a playback position that starts at 0.
 */
package in.dorrovel.model;

import java.io.Serializable;

public class Content implements Serializable
{
    public String _id;

    public String data;

    public String credit;

    public int index;

    public String caption;

    public String dataType;

    public boolean isVideoPrepared;
    
    public int videoPosition = 0;

    @Override
    public String toString()
    {
        return super.toString();
    }
}
