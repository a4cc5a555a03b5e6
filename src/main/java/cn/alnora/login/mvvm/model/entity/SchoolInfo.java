/*
 * Groups a list of all schools with a list of school ids.
 */
package cn.alnora.login.mvvm.model.entity;

import java.util.List;

public class SchoolInfo {
    public List<SchoolEntity> allSchool;
    public List<Long> openedIdList;
}
