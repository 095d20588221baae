{"items": []}
