package com.fr.bi.web.services.dezi;

import com.fr.web.core.ActionCMD;

/**
 * 分析设计界面的命令
 */
public abstract class AbstractBIDeziAction implements ActionCMD {
}
