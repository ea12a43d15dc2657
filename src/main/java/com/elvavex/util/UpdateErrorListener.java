package com.elvavex.util;

import com.a.a.ab;

class UpdateErrorListener implements com.a.a.v{
    private final UpdateChecker owner ;
    UpdateErrorListener(UpdateChecker owner){
        this.owner = owner;
    }
    @Override
    public void a(ab volleyError) {
    }
}
