package cn.alnora.my.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alnora.basicres.mvvm.BaseModel;
import cn.alnora.commonsdk.net.JsonRequestBody;
import cn.alnora.my.constants.ModifyParamKeys;
import cn.alnora.my.api.user.UserApi;

import io.reactivex.Observable;

import java.util.List;

import org.json.JSONArray;

public class FeedbackViewModel extends BaseModel {
    public FeedbackViewModel(@NonNull Application application) {
        super(application);
    }

    public Observable<String> submitFeedback(String feedback, String contact, List<String> images){
        // All values go in one JSON body: the screenshots as the URLs of the uploaded files. No URL
        // is passed, so the address comes from UserApi.
        return repositoryManager.obtainService(UserApi.class).submitFeedback(
                JsonRequestBody.builder().put(ModifyParamKeys.FEEDBACK_KEY,feedback)
                .put(ModifyParamKeys.CONTACT_KEY,contact)
                .put(ModifyParamKeys.IMAGES_KEY,new JSONArray(images)).build());
    }
}
