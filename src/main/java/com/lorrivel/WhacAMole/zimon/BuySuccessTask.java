package com.lorrivel.WhacAMole.zimon;

class BuySuccessTask implements Runnable
{
  final GameHandler handler;

  BuySuccessTask(GameHandler paramGameHandler){
    this.handler = paramGameHandler;
  }
  
  public void run()
  {
    WhacAMole.BuySuccess(this.handler.mole.flagF, this.handler.mole.flagE, this.handler.mole.appIdValue);
  }
}
