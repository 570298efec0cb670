/*
 * Holds one clip's id, file, source and begin and end times as text, and converts the times to
 * milliseconds. normalize must run before beginMs and endMs are read: it strips a trailing "s"
 * unit from both texts, treats an empty begin as 0 and parses both through parseTime.
 */
package app.reader;

class ClipTiming
{
    public int    beginMs;
    public int    endMs;

    public String id = new String();
    public String fileName  = new String();
    public String src = new String();
    public String beginText = new String();
    public String endText   = new String();

    /**
     * Takes plain seconds ("2.5" gives 2500) or h:m:s ("0:01:02.5" gives 62500). A colon form with
     * two parts is read as m:s ("01:02.5" gives 62500).
     */
    private int parseTime(String time)
    {
        if (time.isEmpty()) return Integer.MAX_VALUE; // no clipEnd: play to the end of the file
        if (time.indexOf(":") == -1)
        {
            float value = Float.parseFloat(time);
            return (int)(value * 1000);
        }
        else
        {
            String[] times = time.split(":");

            // o shifts the indexes: three parts give o = 0, so times[0] is hours; two parts give o
            // = -1, so minutes sit at times[0] and seconds at times[1].
            int o = times.length > 2 ? 0 : -1;
            int hours   = o == 0 ? Integer.parseInt(times[0]) : 0;
            int minutes = Integer.parseInt(times[1 + o]);
            // Seconds keep their fraction until the product is truncated, so "02.5" gives 2500.
            int seconds = (int)(Float.parseFloat(times[2 + o]) * 1000);

            int totalTime = (hours * 3600 + minutes * 60) * 1000 + seconds;
            return totalTime;
        }
    }
    public void normalize()
    {
        if (this.beginText.endsWith("s")) this.beginText = this.beginText.substring(0, this.beginText.length() - 1);
        if (this.endText.endsWith("s")) this.endText = this.endText.substring(0, this.endText.length() - 1);
        if (this.beginText.isEmpty()) this.beginText = "0";
        this.beginMs = parseTime(this.beginText);
        this.endMs = parseTime(this.endText);
    }
}
