/*
 * Describes the home page payload: hot courses, banners, recommended groups with their own course
 * lists, type tags and an externalPackage map from String to Integer. CourseTypeBean is the only
 * Parcelable part, and it round-trips its id and name through a Parcel.
 */
package cn.alnora.course.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.alnora.commonsdk.entity.CommonCourseBean;
import cn.alnora.commonsdk.entity.Tag;

import java.util.HashMap;
import java.util.List;

public class GetHomeCourseResult {

    public List<CommonCourseBean> hotCourseList;
    public List<BannerBean> bannerList;
    public List<RecommendTypeBean> recommendType;
    public List<Tag> typeList;

    public HashMap<String,Integer> externalPackage;

    public static class BannerBean {

        public String url;
        public String imgUrl;
    }

    public static class RecommendTypeBean {
        public int id;
        public String name;
        public String description;
        public int difficulty;
        public int classPeriod;
        public String img;
        public List<CommonCourseBean> courseList;
    }


    public static class CourseTypeBean implements Parcelable {
        /**
         * Android uses CREATOR to rebuild single instances and typed arrays from a Parcel, and
         * unmarshalling fails without it.
         */
        public static final Creator<CourseTypeBean> CREATOR = new Creator<CourseTypeBean>() {
            @Override
            public CourseTypeBean createFromParcel(Parcel in) {
                return new CourseTypeBean(in);
            }

            @Override
            public CourseTypeBean[] newArray(int size) {
                return new CourseTypeBean[size];
            }
        };
        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }
        public int id;
        public String name;


        public CourseTypeBean(int id, String name){
            this.id = id;
            this.name = name;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.id);
            parcel.writeString(this.name);
        }

        public CourseTypeBean() {
        }

        protected CourseTypeBean(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
        }

    }

}
