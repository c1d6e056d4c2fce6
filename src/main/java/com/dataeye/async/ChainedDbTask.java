package com.dataeye.async;

/**
 * 在同一个数据库中紧接着前一个任务执行的任务
 */
interface ChainedDbTask extends DbTask {

}
