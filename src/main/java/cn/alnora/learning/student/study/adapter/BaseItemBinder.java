/*
 * Base for row binders: each subclass names its data type as the type argument, which the
 * constructor captures so an adapter can match items to binders by type.
 */
package cn.alnora.learning.student.study.adapter;

import cn.alnora.basicres.adapter.baserecycler.ViewHolder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseItemBinder<T> {
    private Type beanType;

    public BaseItemBinder() {
        Type superType = getClass().getGenericSuperclass();
        // Only a direct parameterized subclass passes; a class extending a concrete binder such as
        // ActiveLogItem sees a plain Class here and throws.
        if (superType instanceof Class) {
            throw new RuntimeException("ParameterizedType objects must be instantiated with a type parameter. Ex: new ParameterizedType<MyModel<MyOtherModel>>() { }");
        }
        ParameterizedType parameterizedType = (ParameterizedType) superType;
        beanType = parameterizedType.getActualTypeArguments()[0];
    }

    /**
     * Binders sharing a bean type, such as the two taking AssignmentTitleBean, return equal
     * hashes.
     */
    public int getTypeHash(){
        return beanType.hashCode();
    }

    public Type getBeanType() {
        return beanType;
    }

    public abstract int getLayoutId();

    public abstract void bindView(ViewHolder holder, T data, int position, int dataCount);
}
