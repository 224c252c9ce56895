/*
 * Runs a delayed flow as a timer task. It looks up the flow row by FLOW_ID on a connection of its
 * own, restores the saved parameter object from the path in FLOW_PARAM, and builds the named
 * BaseData class with the saved context. It then starts the flow's first step on that object.
 */
package com.ralsarex.appframework.flow;

import com.ralsarex.appframework.common.Common;
import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.timer.Task;
import com.ralsarex.dbframework.BaseEntity;
import com.ralsarex.webframework.tapestry.BaseContext;
import com.ralsarex.webframework.tapestry.BaseData;
import com.ralsarex.webframework.util.file.FileMan;

/**
 * Runs the steps of a flow that BaseFlow queued when delayed: reads its TF_F_FLOW row and the
 * BaseData class, context and params that BaseFlow wrote to FLOW_PARAM.
 */
public class FlowTask extends Task
{
    public IData execute(IData data) throws Exception
    {
        String flowId = (String) data.get("FLOW_ID");

        BaseData ebd = new BaseData();
        IData flow;
        try
        {
            IData key = new DataMap();
            key.put("FLOW_ID", flowId);
            flow = new BaseEntity(ebd, "sdcen1").queryByPK("TF_F_FLOW", key);
        }
        finally
        {
            // The lookup connection is released before the steps run, so only bd's connections
            // stay open while the flow executes.
            ebd.cleanupConnections();
        }
        if (flow == null)
            Common.getInstance().error("flow " + flowId + " not exist!");

        IData flowParam = (IData) FileMan.readObject((String) flow.get("FLOW_PARAM"));
        BaseData bd = (BaseData) Class.forName((String) flowParam.get("BASEDATA")).newInstance();
        bd.setContext((BaseContext) flowParam.get("CONTEXT"));

        try
        {
            BaseFlow baseFlow = new BaseFlow(bd, (String) flow.get("FLOW_FILE"));
            baseFlow.execFirstStep(flow, (IData) flowParam.get("PARAM"));
        }
        catch (Exception e)
        {
            // Undoes the work that failed steps left on bd's connections before the error
            // propagates; the finally block still releases them.
            bd.rollbackConnections();
            throw e;
        }
        finally
        {
            bd.cleanupConnections();
        }

        // This success result is reached only when execFirstStep returns without throwing.
        return makeResult("0", "flow " + flowId + " executed");
    }
}
