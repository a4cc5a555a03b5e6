/* Stand-in for the Tencent TAI oral-evaluation SDK (served by no registry here): only what the app calls. */
package com.tencent.taisdk;

/** An evaluation result (the app only serialises it). */
public class TAIOralEvaluationRet {
}
