package cn.alnora.learning.teacher.export;

import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassPerformanceItemBean;

import d.d0.c_2;
import d.d0.d_2;
import d.d0.f_2;
import d.f0.a0;
import d.f0.m;
import d.f0.u;
import d.f0.v;
import d.f0.z;
import d.y;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Style fields are static and shared by every call; writeExcel rebuilds them each time it runs.
 */
public class PerformanceExcel {

    private final static String sheetName = "a";
    private static v titleFont = null;
    private static u titleFormat = null;
    private static v bodyFont = null;
    private static u bodyFormat = null;
    private static v contentFont = null;
    private static u contentFormat = null;
    private final static String charsetName = "UTF-8";

    /**
     * 初始化字体和样式
     */
    private static void initStyles() {
        // A failure here is only printed, so later writes go on with whichever fields were
        // assigned before it.
        try {
            //标题格式
            titleFont = new v(
                    v.t, 14, v.y);
            titleFont.a(f_2.W);
            titleFormat = new u(titleFont);
            titleFormat.b(d.d0.a_2.f);
            titleFormat.a(c_2.c, d_2.e);
            titleFormat.a(f_2.R);

            //抬头格式
            bodyFont = new v(
                    v.t, 10, v.y);
            bodyFormat = new u(bodyFont);
            bodyFormat.b(d.d0.a_2.f);
            bodyFormat.a(c_2.c, d_2.e);
            bodyFormat.a(f_2.p0);

            //内容格式
            contentFont = new v(
                    v.t, 10);
            contentFormat = new u(contentFont);
            bodyFormat.b(d.d0.a_2.f);
            contentFormat.a(c_2.c, d_2.e);
        } catch (a0 e) {
            e.printStackTrace();
        }
    }


    public static void writeExcel(String path, String title , String[] content) {
        // Styles are rebuilt only here; writeStudentScores uses contentFormat from an earlier
        // writeExcel call, and it is null until one has run.
        initStyles();

        z writebook = null;
        try {
            File xlsFile = new File(path);
            // An existing file is left untouched and nothing is written to it.
            if (xlsFile.exists()) {
                return;
            }
            xlsFile.createNewFile();
            writebook = y.a(xlsFile);

            d.f0.y sheet = writebook.a(title, 0);
            //标题行
            sheet.a(new m(0, 0, path, titleFormat));
            //抬头行
            for(int i = 0; i < content.length; i++) {
                sheet.a(new m(i, 0, content[i], bodyFormat));
            }
            //调整首行行高
            sheet.d(0, 340);

            writebook.g();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writebook != null) {
                try {
                    writebook.b();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * learning is the path of an existing workbook that is read and then written back to the same
     * path. A missing file makes FileInputStream throw, so the method returns false.
     */
    public static boolean writeStudentScores(List<ClassPerformanceItemBean> students, String learning){
        if (students == null || students.size() == 0 ) {
            return false;
        }

        z writeBook = null;
        InputStream is = null;
        try {

            d.z setting = new d.z();
            setting.a(charsetName);
            File xlsFile = new File(learning);
            is = new FileInputStream(xlsFile);
            y workBook = y.a(is);
            writeBook = y.a(new File(learning), workBook);
            d.f0.y sheet = writeBook.f(0);
            // i also counts skipped null items, so their rows stay empty rather than being filled
            // by later students.
            for(int i = 0 ; i<students.size(); i++){
                ClassPerformanceItemBean classPerformanceItemBean = students.get(i);
                if(classPerformanceItemBean == null || classPerformanceItemBean.studentInfo == null){
                    continue;
                }
                List<String> dList = new ArrayList<>();
                dList.add(classPerformanceItemBean.studentInfo.name);
                dList.add(classPerformanceItemBean.studentInfo.code);
                dList.add(StringUtils.formatDecimalValue(classPerformanceItemBean.score));
                for (int j = 0; j < dList.size(); j++) {
                    sheet.a(new m(j, i + 1, dList.get(j), contentFormat));
                    // Values of up to 4 characters get length + 8, longer ones length + 5: "Tom"
                    // gives 11 and "2021001" gives 12. A null name or code throws here.
                    if(dList.get(j).length() <= 4) {
                        sheet.f(j, dList.get(j).length() + 8);
                    } else {
                        sheet.f(j, dList.get(j).length() + 5);
                    }
                }
                sheet.d(i + 1, 350);
            }
            writeBook.g();
            workBook.b();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null name or code above, ends in false.
            return false;
        } finally {
            if (writeBook != null) {
                try {
                    writeBook.b();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Closed in finally so the stream is released on both success and failure.
            if (is!= null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
