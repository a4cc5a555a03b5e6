/*
 * Builds class performance spreadsheets with the jxl library. writeExcel creates the shared static
 * cell formats and a new workbook file whose first sheet has a styled header row in row 0.
 * writeStudentScores opens an existing workbook, copies it into a writable one at the same path,
 * and fills rows below row 0 with each student's name, code and formatted score. contentFormat,
 * which writeStudentScores uses, is assigned only in initStyles, and only writeExcel calls
 * initStyles, so writeExcel must have run at least once before. Both methods print exceptions
 * instead of throwing them.
 */
package cn.alnora.learning.teacher.export;

import cn.alnora.commonsdk.utils.StringUtils;
import cn.alnora.learning.teacher.mvvm.model.entity.ClassPerformanceItemBean;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PerformanceExcel {

    private final static String sheetName = "a";
    /**
     * Static fonts and formats shared by both writers; they hold whatever the most recent
     * initStyles call built.
     */
    private static WritableFont titleFont = null;
    private static WritableCellFormat titleFormat = null;
    private static WritableFont bodyFont = null;
    private static WritableCellFormat bodyFormat = null;
    private static WritableFont contentFont = null;
    private static WritableCellFormat contentFormat = null;
    private final static String charsetName = "UTF-8";

    /**
     * 初始化字体和样式
     */
    private static void initStyles() {
        // Title uses bold 14-point Arial on a light background, the header row bold 10-point on
        // grey, and data cells plain 10-point; every format gets a thin border. If a setter throws
        // WriteException, the stack trace is printed and the fields not yet assigned keep their
        // earlier values.
        try {
            //标题格式
            titleFont = new WritableFont(
                    WritableFont.ARIAL, 14, WritableFont.BOLD);
            titleFont.setColour(Colour.LIGHT_BLUE);
            titleFormat = new WritableCellFormat(titleFont);
            titleFormat.setAlignment(Alignment.CENTRE);
            titleFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            titleFormat.setBackground(Colour.VERY_LIGHT_YELLOW);

            //抬头格式
            bodyFont = new WritableFont(
                    WritableFont.ARIAL, 10, WritableFont.BOLD);
            bodyFormat = new WritableCellFormat(bodyFont);
            bodyFormat.setAlignment(Alignment.CENTRE);
            bodyFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            bodyFormat.setBackground(Colour.GRAY_25);

            //内容格式
            contentFont = new WritableFont(
                    WritableFont.ARIAL, 10);
            contentFormat = new WritableCellFormat(contentFont);
            bodyFormat.setAlignment(Alignment.CENTRE);
            contentFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes one sheet named title, with content[i] in column i of row 0. Errors are printed
     * rather than thrown, so the caller cannot tell whether the file was written.
     */
    public static void writeExcel(String path, String title , String[] content) {
        // Formats are rebuilt on every call, and this is the only place in the code shown that
        // builds them.
        initStyles();

        WritableWorkbook writebook = null;
        try {
            File xlsFile = new File(path);
            // An existing file is never overwritten; the method returns before any workbook is
            // opened, so the finally block has nothing to close.
            if (xlsFile.exists()) {
                return;
            }
            xlsFile.createNewFile();
            writebook = Workbook.createWorkbook(xlsFile);

            WritableSheet sheet = writebook.createSheet(title, 0);
            //标题行
            sheet.addCell(new Label(0, 0, path, titleFormat));
            //抬头行
            for(int i = 0; i < content.length; i++) {
                sheet.addCell(new Label(i, 0, content[i], bodyFormat));
            }
            //调整首行行高
            sheet.setRowView(0, 340);

            writebook.write();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The workbook is closed even after an exception, which releases the file it writes
            // to.
            if (writebook != null) {
                try {
                    writebook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Returns false for a null or empty list, or when any exception occurs, and true otherwise,
     * including when every entry is skipped. The file at learning must already exist and hold at
     * least one sheet.
     */
    public static boolean writeStudentScores(List<ClassPerformanceItemBean> students, String learning){
        if (students == null || students.size() == 0 ) {
            return false;
        }

        WritableWorkbook writeBook = null;
        InputStream is = null;
        try {

            WorkbookSettings setting = new WorkbookSettings();
            setting.setEncoding(charsetName);
            File xlsFile = new File(learning);
            is = new FileInputStream(xlsFile);
            Workbook workBook = Workbook.getWorkbook(is);
            // jxl cannot edit a workbook in place, so it reads the file and then creates a
            // writable copy aimed at the same file; write() then replaces the file's contents.
            writeBook = Workbook.createWorkbook(new File(learning), workBook);
            WritableSheet sheet = writeBook.getSheet(0);
            // Student i goes in row i + 1, which keeps row 0 for the header; a skipped null entry
            // leaves its row empty, so students.get(2) always lands in row 3.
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
                    sheet.addCell(new Label(j, i + 1, dList.get(j), contentFormat));
                    // Column width follows text length, with extra padding for short values: a
                    // 3-character name gives 3 + 8 = 11, and an 8-character code gives 8 + 5 = 13.
                    // A null name or code throws here, and the catch returns false before write is
                    // called.
                    if(dList.get(j).length() <= 4) {
                        sheet.setColumnView(j, dList.get(j).length() + 8);
                    } else {
                        sheet.setColumnView(j, dList.get(j).length() + 5);
                    }
                }
                sheet.setRowView(i + 1, 350);
            }
            writeBook.write();
            // The source workbook is closed only after the copy has been written.
            workBook.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writeBook != null) {
                try {
                    writeBook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is!= null){
                try {
                    // The input stream is closed after the writable workbook, on every path once
                    // it was opened.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
