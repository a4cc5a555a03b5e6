package cn.alnora.commonsdk.api.base;

//接口标记
public interface ApiMarker {

}
