package app.reader.model;

/**
 * A bookmark as the reader's lists show it: a title (the chapter) and a description (the text on
 * the page). Every page position (app.reader.PageInfo3) can be one.
 */
public class Bookmark {
    public String title;
    public String description;
}
