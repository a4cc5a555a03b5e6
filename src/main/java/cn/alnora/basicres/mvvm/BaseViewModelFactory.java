/*
 * ViewModelProvider factory that builds each requested ViewModel by reflection. It passes the
 * application taken from AppContextHolder and the single model given to this factory, so every
 * ViewModel it creates shares that model instance.
 */
package cn.alnora.basicres.mvvm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import cn.alnora.basicres.config.AppContextHolder;

import java.lang.reflect.InvocationTargetException;

/**
 * ViewModel工厂，通过反射调用 (Application, Model) 构造方法创建带Model参数的ViewModel
 */
public class BaseViewModelFactory<M extends BaseModel> implements ViewModelProvider.Factory {

    private Application application;
    private M model;

    public BaseViewModelFactory(M model) {
        this.application = AppContextHolder.getApplication();
        this.model = model;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            // getConstructor matches parameter types exactly, so the class needs a public
            // constructor taking Application and the model's runtime class. For example, a
            // UserModel instance with only an (Application, BaseModel) constructor gives
            // NoSuchMethodException. A null model fails earlier with NullPointerException.
            return modelClass.getConstructor(Application.class, model.getClass()).newInstance(application, model);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the constructor arrives wrapped here and stays reachable
            // as the cause.
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
