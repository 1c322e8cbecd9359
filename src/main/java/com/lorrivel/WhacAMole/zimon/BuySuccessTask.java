/*
 * Runnable that reports a purchase to WhacAMole.BuySuccess, using the item, value and app id read
 * from the handler's mole.
 */
package com.lorrivel.WhacAMole.zimon;

class BuySuccessTask implements Runnable
{
  final GameHandler handler;

  BuySuccessTask(GameHandler paramGameHandler){
    this.handler = paramGameHandler;
  }
  
  public void run()
  {
    WhacAMole.BuySuccess(this.handler.mole.payItem, this.handler.mole.payValue, this.handler.mole.appIdValue);
  }
}
