/*
 * Row-indexed source of cell text, click script and tool nodes for a function's column table.
 */
package com.syratra.oa;

import java.util.List;

/**
 * 功能下面的每列信息
 */
public interface FunctionColumn {

    public int getCount();

    public String getContext(int row);

    public List getTools(int row);

    public String getMouseClick(int row);
}
