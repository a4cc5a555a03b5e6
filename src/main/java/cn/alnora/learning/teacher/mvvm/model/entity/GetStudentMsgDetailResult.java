package cn.alnora.learning.teacher.mvvm.model.entity;

public class GetStudentMsgDetailResult {
    public String  title;// (string): 标题,
    public String  content;// (string): 内容,
    public String  publisher;// (string): 发布者,
    /**
     * publishTime is an int, unlike the long times in the other entities here.
     */
    public int     publishTime;// (integer): 发布时间,
    public boolean status;// (boolean): true、已读，false、未读,
    public int     id;
}
