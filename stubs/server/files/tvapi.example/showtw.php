{"items": [
  {"img": "http://tvimages.example/splash.png", "tittle": "Radio online", "text": "Music and news all day", "text_sub": "Free, no sign-up", "button": "Install", "url": "http://tvapi.example/radio"},
  {"img": "http://tvimages.example/splash2.png", "tittle": "Second ad", "text": "Not shown", "text_sub": "", "button": "Never", "url": "http://tvapi.example/second"}
]}
