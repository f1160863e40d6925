/*
 * Holds an icon's path and its width and height; the setters store values unchecked and the
 * getters return them unchanged.
 */
package qa.isc.iEye.models;

public class IconModel {
    int Height;
    String Path;
    int Width;

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    public int getWidth() {
        return Width;
    }

    public void setWidth(int width) {
        Width = width;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        Height = height;
    }


}
