/*
 * Holds a configuration as plain public fields: the strings main and auth, one Root from/to pair
 * and a list of Map from/to pairs; toString prints all four under the label TestMap.
 */
package cn.alnora.course.study.localserver.entity;

import java.util.List;

public class LocalServerMap {

    public String main;
    public Root root;
    public String auth;
    public List<Map> map;

    @Override
    public String toString() {
        return "TestMap{" +
                "main='" + main + '\'' +
                ", root=" + root +
                ", auth='" + auth + '\'' +
                ", map=" + map +
                '}';
    }

    public static class Root{
        public String from;
        public String to;
    }

    public static class Map{
        public String from;
        public String to;
    }

}
