// Stand-in for PJSIP's pjsua2 Java API (org.pjsip.pjsua2, generated with PJSIP's native library,
// not served): logging settings: lines up to level go to the writer and, if set, to the file.
package org.pjsip.pjsua2;

public class LogConfig {
    private long level = 5;
    private LogWriter writer;
    private String filename = "";

    public void setLevel(long level) { this.level = level; }
    public long getLevel() { return level; }
    public void setWriter(LogWriter writer) { this.writer = writer; }
    public LogWriter getWriter() { return writer; }
    public void setFilename(String filename) { this.filename = filename; }
    public String getFilename() { return filename; }
}
