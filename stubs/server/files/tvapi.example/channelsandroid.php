{"items": [
  {"name": "Web TV", "icon": "http://tvimages.example/imgtv/web.png", "stream": "http://tvapi.example/web/tv.html", "vetrina": false},
  {"name": "SDK TV", "icon": "http://tvimages.example/imgtv/sdk.png", "stream": "http://tvapi.example/sdk/sdk.json", "vetrina": true}
]}
