/*
 * Gson type token that captures HashMap<String, NewProgressBean> by subclassing, and also keeps
 * the catalog view model passed in.
 */
package cn.alnora.course.mvvm.viewmodel;

import cn.alnora.commonsdk.entity.NewProgressBean;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class ProgressMapTypeToken extends TypeToken<HashMap<String, NewProgressBean>> {

    final CourseCatalogViewModel catalogViewModel;

    ProgressMapTypeToken(CourseCatalogViewModel viewModel) {
        this.catalogViewModel = viewModel;
    }
}
