package com.pritefen.enums;

/**
 * Global setting keys (code = name) and, as msg, the fields each key holds; one row per key and
 * field is seeded at start.
 */
public enum GlobalConfigEnum {
    FINANCE(Finance.values()),
    DEPARTMENT_TURNS(DepartmentTurns.values());

    private final CodeMsgEnumInterface<String, String>[] msg;

    GlobalConfigEnum(CodeMsgEnumInterface<String, String>[] msg) {
        this.msg = msg;
    }

    public String getCode() {
        return name();
    }

    public CodeMsgEnumInterface<String, String>[] getMsg() {
        return msg;
    }

    /**
     * Finance settings; their values must be numbers.
     */
    public enum Finance implements CodeMsgEnumInterface<String, String> {
        TAX_RATE("税率(%)");

        private final String msg;

        Finance(String msg) {
            this.msg = msg;
        }

        @Override
        public String getCode() {
            return name();
        }

        @Override
        public String getMsg() {
            return msg;
        }
    }

    /**
     * Round-robin pointers: the sortedIndex of the department whose turn it is.
     */
    public enum DepartmentTurns implements CodeMsgEnumInterface<String, String> {
        MAJOR_BUSINESS("重大业务轮单部门");

        private final String msg;

        DepartmentTurns(String msg) {
            this.msg = msg;
        }

        @Override
        public String getCode() {
            return name();
        }

        @Override
        public String getMsg() {
            return msg;
        }
    }
}
