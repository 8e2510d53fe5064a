/*
 * Holds a list of results. Each result pairs an int service id with its own list of int commands.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class SupportCommand {
    /**
     * Null until set and kept by reference, so later changes to the caller's list are visible
     * here.
     */
    private List<CommandSetResult> commandSetResultList;

    public List<CommandSetResult> getCommandSetResultList() {
        return commandSetResultList;
    }

    public void setCommandSetResultList(List<CommandSetResult> commandSetResultList) {
        this.commandSetResultList = commandSetResultList;
    }

    /**
     * One service id with its command list. Nothing prevents two results in the outer list from
     * sharing a service id.
     */
    public static class CommandSetResult {
        private int serviceId;
        private List<Integer> commandList;

        public int getServiceId() {
            return serviceId;
        }

        public void setServiceId(int serviceId) {
            this.serviceId = serviceId;
        }

        public List<Integer> getCommandList() {
            return commandList;
        }

        public void setCommandList(List<Integer> commandList) {
            this.commandList = commandList;
        }
    }
}
