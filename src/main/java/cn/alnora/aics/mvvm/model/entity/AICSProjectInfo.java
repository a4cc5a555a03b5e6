/*
 * Serializable holder for a project's access id, numeric project id and forwarding flag.
 */
package cn.alnora.aics.mvvm.model.entity;

import java.io.Serializable;

/**
 * Description: data entity
 *
 */
public class AICSProjectInfo implements Serializable {

    public String accessId;

    public int projectId;

    public boolean forwardQiMo;
}
