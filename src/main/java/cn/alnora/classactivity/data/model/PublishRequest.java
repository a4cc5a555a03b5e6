/*
 * Input to PublishModel.publish, which copies each field into the JSON body.
 */
package cn.alnora.classactivity.data.model;

import java.util.List;

public class PublishRequest {
    public int id;
    public int type;
    public String name;
    public List<String> classIdList;
    public int publishStatus;
}
