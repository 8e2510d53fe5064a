/*
 * Holds a list of command sets. Each set is fixed at construction as an int service id plus a list
 * of command ints.
 */
package com.yc.nadalsdk.bean;

import java.util.List;

public class SupportCommandRequest {
    /**
     * Null until set and kept by reference.
     */
    private List<SupportCommandRequest.CommandSet> commandSetList;

    public List<SupportCommandRequest.CommandSet> getCommandSetList() {
        return commandSetList;
    }

    public void setCommandSetList(List<SupportCommandRequest.CommandSet> commandSetList) {
        this.commandSetList = commandSetList;
    }

    /**
     * Has no setters, so a set's id and list reference cannot be replaced after construction.
     */
    public static class CommandSet {
        private int serviceId;
        private List<Integer> commandList;

        /**
         * Takes a raw List and stores it as List<Integer> without checking its elements. A
         * non-Integer element only fails with ClassCastException when it is later read as an
         * Integer.
         */
        public CommandSet(int serviceId, List commandList) {
            this.serviceId = serviceId;
            this.commandList = commandList;
        }

        public int getServiceId() {
            return serviceId;
        }

        public List<Integer> getCommandList() {
            return commandList;
        }
    }
}
