/*
 * Plain data holder for one recording: its file name, path and media type.
 */
package cn.alnora.record.h;

public class RecordItem {
    //录音的文件名
    public String fileName;

    //录音的文件存放路径
    public String filePath;

    //录制类型
    public RecordType type;

}
