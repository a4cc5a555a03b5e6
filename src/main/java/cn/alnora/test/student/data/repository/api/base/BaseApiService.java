package cn.alnora.test.student.data.repository.api.base;

/**
 * API 接口的标记接口
 */
public interface BaseApiService {
}
