/*
 * Serializable wrapper around a single UnitPerformance.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import cn.alnora.commonsdk.entity.UnitPerformance;

import java.io.Serializable;

public class TutorialsUnitPerformance implements Serializable{
    public UnitPerformance unitTaskPerformance;
}
