/*
 * Value object with three nullable fields and value-based equality.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.util.Date;
import java.util.Objects;

public class ExportExcelData {
    private String string;
    private Date date;
    private Double doubleData;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match rather than instanceof, so a subclass instance is never
        // equal to an ExportExcelData; Objects.equals treats two null fields as equal.
        if (o == null || ExportExcelData.class != o.getClass()) return false;
        ExportExcelData that = (ExportExcelData) o;
        return Objects.equals(string, that.string) &&
                Objects.equals(date, that.date) &&
                Objects.equals(doubleData, that.doubleData);
    }

    public Date getDate() {
        return date;
    }

    public Double getDoubleData() {
        return doubleData;
    }

    public String getString() {
        return string;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(string, date, doubleData);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDoubleData(Double doubleData) {
        this.doubleData = doubleData;
    }

    public void setString(String string) {
        this.string = string;
    }
}
