/*
 * School record shown in an indexable list: the index-field getter and setter both read and write
 * name, and the pinyin setter fills pinyin.
 */
package cn.alnora.login.mvvm.model.entity;

import me.yokeyword.indexview.IndexableEntity;

public class SchoolEntity implements IndexableEntity {
    public String name;
    public long id;
    public int useMode;
    public int mode;
    public String pinyin;
    public Integer status;

    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.name = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
