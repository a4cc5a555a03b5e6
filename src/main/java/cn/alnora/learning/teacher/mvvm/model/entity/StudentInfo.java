/*
 * Student row with name, account number, score and a selection flag.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

public class StudentInfo {

    //真实姓名
    public String stuName;

    //账号
    public String number;

    //成绩
    public double score;

    public boolean isSelected;
}
