/*
 * Subclass of the push library's JCommonService that adds no behaviour of its own.
 */
package cn.alnora.commonsdk.service;

import cn.jpush.android.service.JCommonService;

public class CustomJCommonService extends JCommonService {
}
